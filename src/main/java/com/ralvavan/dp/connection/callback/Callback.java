package com.ralvavan.dp.connection.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface Callback<T>
{
    /**
     * -1 means the request is not limited or offset.
     */
    int NO_LIMIT                            =  -1;
    int NO_OFFSET                           =  -1;

    /**
     * Each flag is a distinct bit so they can be combined with | and tested with &. The low bits
     * say where the data came from, and 0x100 upward are request options.
     */
    int FLAG_CACHE                          = 0x01; // 1
    int FLAG_WEBSERVICE                     = 0x02; // 2
    int FLAG_OPTION_IGNORE_NULL_CACHE       = 0x100; // 256
    int FLAG_OPTION_BIND                    = 0x200; // 512
    int FLAG_OPTION_CLEAR_DIFFERENCES       = 0x400; // 1024
    int FLAG_OPTION_IGNORE_OUTDATED_CACHE   = 0x800; // 2048
    int FLAG_OPTION_FORCE_WEBSERVICE        = 0x1000; // 4096
    int FLAG_OPTION_IGNORE_DATABASE         = 0x2000; // 8192
    /**
     * These are higher bits that stay clear of the source and option bits.
     */
    int FLAG_MORE_CALLS                     = 0x010000;
    int FLAG_MORE_TO_LOAD                   = 0x020000;
    /**
     * Equals 1 | 2 | 256 = 259: cache, then webservice, with the null-cache option.
     */
    int REQUEST_DEFAULT                     = FLAG_CACHE | FLAG_WEBSERVICE | FLAG_OPTION_IGNORE_NULL_CACHE;

    /**
     * The callback of the method
     * @param data The data returned by the method
     * @param flag The flag corresponding to the returned data. It can be FLAG_CACHE means that the returned data corresponding to only one flag is the cache.
     * @param error If the method has failed, error is corresponding to the error
     */
    void callback(@Nullable T data, int flag, @NonNull ConnectionError error);
}
