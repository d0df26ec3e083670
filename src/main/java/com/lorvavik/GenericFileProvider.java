/*
 * Declares a FileProvider subclass with no members, so all behaviour is inherited.
 */
package com.lorvavik;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
