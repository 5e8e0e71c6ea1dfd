/*
 * Declares a class that holds nothing but a private log tag constant.
 */
package com.mitario.baseapp.services;

public class MyFirebaseInstanceIDService{

    private static final String TAG = "MyFireBaseIIDService";
}
