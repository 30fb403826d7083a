/*
 * Stand-in for libkcpfec, the native side of com.solrolin.kcp.Kcp (outside code, not rebuilt
 * here). It carries each send as one plain UDP datagram to ip:port (no KCP or FEC framing). A
 * reader thread per client calls Kcp.onOpen, onData and onError back with the key; release calls
 * Kcp.onClose.
 */
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define BUF_SIZE 65536
#define POLL_MS 100

typedef struct {
    jlong key;
    char *ip;
    char port[8];
    pthread_mutex_t lock;   /* guards fd between send and reconnect/release */
    int fd;                 /* -1 when the open failed or the socket is closed */
    int err;                /* why the open failed */
    const char *errmsg;     /* its message, or NULL for strerror(err) */
    atomic_int stop;
    int running;
    pthread_t thread;
} client_t;

static JavaVM *jvm;
static jclass kcp_class;
static jmethodID on_open, on_data, on_close, on_error;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    jvm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass cls = (*env)->FindClass(env, "com/solrolin/kcp/Kcp");
    if (cls == NULL) {
        return JNI_ERR;
    }
    kcp_class = (*env)->NewGlobalRef(env, cls);
    (*env)->DeleteLocalRef(env, cls);
    on_open = (*env)->GetStaticMethodID(env, kcp_class, "onOpen", "(JJ)I");
    on_data = (*env)->GetStaticMethodID(env, kcp_class, "onData", "(J[BIJ)I");
    on_close = (*env)->GetStaticMethodID(env, kcp_class, "onClose", "(JJ)I");
    on_error = (*env)->GetStaticMethodID(env, kcp_class, "onError", "(JILjava/lang/String;J)I");
    if (!on_open || !on_data || !on_close || !on_error) {
        return JNI_ERR;
    }
    return JNI_VERSION_1_6;
}

/* An exception thrown by a callback is printed and cleared, so the caller goes on. */
static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void report_error(JNIEnv *env, client_t *c, int err, const char *msg) {
    jstring s = (*env)->NewStringUTF(env, msg ? msg : strerror(err));
    (*env)->CallStaticIntMethod(env, kcp_class, on_error, (jlong) (intptr_t) c, err, s, c->key);
    check(env);
    (*env)->DeleteLocalRef(env, s);
}

/* Opens a UDP socket connected to ip:port; numeric addresses only, so no name lookup. */
static void open_socket(client_t *c) {
    struct addrinfo hints, *ai;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_DGRAM;
    hints.ai_flags = AI_NUMERICHOST | AI_NUMERICSERV;
    c->fd = -1;
    c->err = 0;
    c->errmsg = NULL;
    int rc = getaddrinfo(c->ip, c->port, &hints, &ai);
    if (rc != 0) {
        c->err = EINVAL;
        c->errmsg = gai_strerror(rc);
        return;
    }
    int fd = socket(ai->ai_family, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    if (fd < 0 || connect(fd, ai->ai_addr, ai->ai_addrlen) < 0) {
        c->err = errno;
        if (fd >= 0) {
            close(fd);
        }
    } else {
        c->fd = fd;
    }
    freeaddrinfo(ai);
}

/* Reports open (or the open's error), then each datagram until stopped or a socket error. */
static void *reader(void *arg) {
    client_t *c = arg;
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "kcp-reader", NULL};
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args) != JNI_OK) {
        return NULL;
    }
    jlong cp = (jlong) (intptr_t) c;
    if (c->fd < 0) {
        report_error(env, c, c->err, c->errmsg);
    } else {
        (*env)->CallStaticIntMethod(env, kcp_class, on_open, cp, c->key);
        check(env);
        char *buf = malloc(BUF_SIZE);
        struct pollfd p = {c->fd, POLLIN, 0};
        while (buf && !atomic_load(&c->stop)) {
            int n = poll(&p, 1, POLL_MS);
            if (n == 0 || (n < 0 && errno == EINTR)) {
                continue;
            }
            /* A pending socket error (e.g. ECONNREFUSED from a closed port) shows up in recv. */
            ssize_t len = n < 0 ? -1 : recv(c->fd, buf, BUF_SIZE, 0);
            if (len < 0) {
                if (errno == EINTR || errno == EAGAIN) {
                    continue;
                }
                report_error(env, c, errno, NULL);
                break;
            }
            jbyteArray data = (*env)->NewByteArray(env, (jsize) len);
            if (data == NULL) {
                check(env);
                continue;
            }
            (*env)->SetByteArrayRegion(env, data, 0, (jsize) len, (jbyte *) buf);
            (*env)->CallStaticIntMethod(env, kcp_class, on_data, cp, data, (jint) len, c->key);
            check(env);
            (*env)->DeleteLocalRef(env, data);
        }
        free(buf);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static void start_client(JNIEnv *env, client_t *c) {
    pthread_mutex_lock(&c->lock);
    open_socket(c);
    pthread_mutex_unlock(&c->lock);
    atomic_store(&c->stop, 0);
    int rc = pthread_create(&c->thread, NULL, reader, c);
    c->running = rc == 0;
    if (rc != 0) {
        report_error(env, c, rc, NULL);
    }
}

/* Must not run on the reader thread itself (from inside a callback): it joins that thread. */
static void stop_client(client_t *c) {
    if (c->running) {
        atomic_store(&c->stop, 1);
        pthread_join(c->thread, NULL);
        c->running = 0;
    }
    pthread_mutex_lock(&c->lock);
    if (c->fd >= 0) {
        close(c->fd);
        c->fd = -1;
    }
    pthread_mutex_unlock(&c->lock);
}

/* now (the KCP clock) is unused: this stand-in has no KCP state to drive. */
JNIEXPORT jlong JNICALL Java_com_solrolin_kcp_Kcp_create(JNIEnv *env, jclass cls, jlong key,
                                                         jstring ip, jint port, jbyte now) {
    (void) cls;
    (void) now;
    client_t *c = calloc(1, sizeof(client_t));
    if (c == NULL) {
        return 0;
    }
    const char *s = ip ? (*env)->GetStringUTFChars(env, ip, NULL) : NULL;
    c->ip = strdup(s ? s : "");
    if (s) {
        (*env)->ReleaseStringUTFChars(env, ip, s);
    }
    if (c->ip == NULL) {
        free(c);
        return 0;
    }
    c->key = key;
    snprintf(c->port, sizeof(c->port), "%d", (int) port);
    c->fd = -1;
    pthread_mutex_init(&c->lock, NULL);
    start_client(env, c);
    return (jlong) (intptr_t) c;
}

/* Closes and reopens the socket to the same address; onOpen (or onError) comes again. */
JNIEXPORT void JNICALL Java_com_solrolin_kcp_Kcp_reconnect(JNIEnv *env, jclass cls, jlong clientP) {
    (void) cls;
    client_t *c = (client_t *) (intptr_t) clientP;
    if (c == NULL) {
        return;
    }
    stop_client(c);
    start_client(env, c);
}

JNIEXPORT void JNICALL Java_com_solrolin_kcp_Kcp_release(JNIEnv *env, jclass cls, jlong clientP) {
    (void) cls;
    client_t *c = (client_t *) (intptr_t) clientP;
    if (c == NULL) {
        return;
    }
    stop_client(c);
    (*env)->CallStaticIntMethod(env, kcp_class, on_close, clientP, c->key);
    check(env);
    pthread_mutex_destroy(&c->lock);
    free(c->ip);
    free(c);
}

/* Sends the first length bytes as one datagram; returns the bytes sent, or -1. */
JNIEXPORT jint JNICALL Java_com_solrolin_kcp_Kcp_send(JNIEnv *env, jclass cls, jlong clientP,
                                                      jbyteArray data, jint length) {
    (void) cls;
    client_t *c = (client_t *) (intptr_t) clientP;
    if (c == NULL || data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data)) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL) {
        return -1;
    }
    pthread_mutex_lock(&c->lock);
    ssize_t n = c->fd < 0 ? -1 : send(c->fd, bytes, (size_t) length, 0);
    pthread_mutex_unlock(&c->lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return n < 0 ? -1 : (jint) n;
}
