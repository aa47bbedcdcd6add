/**
 * Stand-in for Google Play services' GoogleApiClient, which no registry that this build reaches
 * serves. The app only declares an unused field of this type, so it has no members.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
