/**
 * Stand-in for the old Qiniu upload SDK's PutExtra, which no registry serves: optional upload
 * settings. The app sets none, so it is empty.
 */
package com.qiniu.rs;

public class PutExtra {
}
