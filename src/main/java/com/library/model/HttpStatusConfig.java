/*
 * Immutable holder for HTTP client settings: three caller-defined status values, a debug flag, a
 * cache switch with its timeout, and read, connect and write timeouts. Instances come only from
 * the nested Build class. Its chained setters collect values, and build copies them into a fresh
 * object, because the constructor is private and the fields have no setters. Status values are
 * typed as Object, so any type, such as a number or a string, may be supplied.
 */
package com.library.model;

public class HttpStatusConfig {
    /**
     * Status values for success, error and login reset, which build guarantees are all non-null.
     */
    private Object success;
    private Object error;
    private Object resetLogin;
    private boolean isDebug = false;
    private boolean httpCache = false;
    private int cacheTimeout = 10;
    private int readTimeOut = 10;
    private int connectTimeOut = 10;
    private int writeTimeout = 10;

    /**
     * Private, so Build.build is the only way to obtain an instance.
     */
    private HttpStatusConfig() {

    }

    public Object getSuccess() {
        return success;
    }

    public Object getError() {
        return error;
    }

    public Object getResetLogin() {
        return resetLogin;
    }

    public boolean isHttpCache() {
        return httpCache;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public boolean getIsDebug() {
        return isDebug;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * Fluent builder in which each setter stores its argument and returns this, so calls can be
     * chained in any order before build.
     */
    public static class Build {
        private Object success;
        private Object error;
        private Object resetLogin;
        private boolean isDebug;
        private boolean httpCache;
        private int cacheTimeout;
        private int readTimeOut;
        private int connectTimeOut;
        private int writeTimeout;

        public Build setIsDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Build setSuccessStatus(Object success) {
            this.success = success;
            return this;
        }

        public Build setErrorStatus(Object error) {
            this.error = error;
            return this;
        }

        public Build setResetLoginStatus(Object resetLogin) {
            this.resetLogin = resetLogin;
            return this;
        }

        public Build setEnabledHttpCache(boolean httpCache) {
            this.httpCache = httpCache;
            return this;
        }

        public Build setHttpCacheTimeout(int cacheTimeout) {
            this.cacheTimeout = cacheTimeout;
            return this;
        }

        public Build setReadTimeOut(int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public Build setConnectTimeOut(int connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        public Build setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        /**
         * Throws a NullPointerException unless success, error and resetLogin were all set, while
         * the debug, cache and timeout fields are optional and copied as they stand.
         */
        public HttpStatusConfig build() {
            if (success == null || error == null || resetLogin == null) {
                throw new NullPointerException("请设置Http请求StatusType返回状态");
            }
            HttpStatusConfig config = new HttpStatusConfig();
            config.success = success;
            config.error = error;
            config.resetLogin = resetLogin;
            config.httpCache = httpCache;
            config.cacheTimeout = this.cacheTimeout;
            config.isDebug = this.isDebug;
            config.readTimeOut = readTimeOut;
            config.writeTimeout = writeTimeout;
            config.connectTimeOut = connectTimeOut;
            return config;
        }
    }
}
