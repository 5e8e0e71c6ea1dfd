/*
 * Has no fields or methods; its constructor accepts a Context and ignores it.
 */
package com.mitario.baseapp.util;

import android.content.Context;

public class CustomImageDownloader {
    public CustomImageDownloader(Context context){
    }
}
