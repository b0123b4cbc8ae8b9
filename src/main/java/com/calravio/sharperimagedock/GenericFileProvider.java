/*
 * Shares app files with other apps through the support library's FileProvider.
 */
package com.calravio.sharperimagedock;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass, so all behavior comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
