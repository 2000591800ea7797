/*
 * An empty FileProvider subclass: all file-sharing behaviour comes from the androidx base class.
 */
package com.telmelix.android.kiosk.provider;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
