package br.com.talrezo.printer_newpos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "br.com.talrezo.printer_newpos";
    public static final String BUILD_TYPE = "release";
}
