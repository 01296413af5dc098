/*
 * Subclasses the support-library FileProvider and adds no members of its own.
 */
package com.jalvira;

import android.support.v4.content.FileProvider;

public class FileProviderClass extends FileProvider {
    
}
