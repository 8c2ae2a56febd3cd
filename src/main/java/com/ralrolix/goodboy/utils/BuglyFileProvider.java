/*
 * Adds no behaviour of its own and serves files exactly as the support FileProvider does, under
 * its own class name.
 */
package com.ralrolix.goodboy.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider
{

}
