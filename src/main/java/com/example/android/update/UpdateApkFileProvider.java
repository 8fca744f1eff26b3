/*
 * Subclasses FileProvider without adding behaviour, giving a separate provider class.
 */
package com.example.android.update;

import android.support.v4.content.FileProvider;

public class UpdateApkFileProvider extends FileProvider {
}
