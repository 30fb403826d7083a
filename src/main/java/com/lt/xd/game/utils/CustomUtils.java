package com.lt.xd.game.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CustomUtils {

    /**
     * 下载文件
     *
     * @param urlString
     * @param fileLoc
     * @return false when the download failed; fileLoc may then be partial or missing
     */
    public static boolean downloadFile(String urlString, String fileLoc) {
        try {
            // Construct a URL object
            URL url = new URL(urlString);

            // Create a URL connection object to the url
            // You can think of this as an open connection to the
            // resource referenced by the URL
            URLConnection urlConn = url.openConnection();

            // Both streams are closed on every path.
            try (InputStream input = urlConn.getInputStream();
                 // Creates fileLoc, or truncates it if it exists, before any bytes arrive.
                 FileOutputStream out = new FileOutputStream(fileLoc)) {

                int c;
                byte[] buffer = new byte[1204];
                while ((c = input.read(buffer)) != -1) {
                    // Writes only the c bytes this read returned, so a short final chunk adds no
                    // padding.
                    out.write(buffer, 0, c);
                }
            }
            return true;
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return false;
    }

    /**
     * Lines are joined without separators, so "a" and "b" on two lines read as "ab". A missing
     * file or read error returns whatever was read so far.
     */
    public static String readTxtByNIO(String path) {
        File file = new File(path);
        BufferedReader bufferedReader = null;

        StringBuffer sBuffer = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(new FileReader(file));

            String lineTxt = null;
            while ((lineTxt = bufferedReader.readLine()) != null) {

                sBuffer.append(lineTxt);

            }
            bufferedReader.close();

            return sBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sBuffer.toString();
    }
}
