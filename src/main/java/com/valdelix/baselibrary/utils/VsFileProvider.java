/*
 * Adds nothing to androidx FileProvider, so it behaves exactly as its parent.
 */
package com.valdelix.baselibrary.utils;

import androidx.core.content.FileProvider;

public class VsFileProvider extends FileProvider {
}
