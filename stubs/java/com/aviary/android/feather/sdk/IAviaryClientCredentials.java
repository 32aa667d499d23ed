// Stand-in for com.aviary.android.feather.sdk.IAviaryClientCredentials (Aviary photo editor SDK,
// not served by any registry): the keys the Application hands the editor. The plain stand-in
// editor needs none of them.
package com.aviary.android.feather.sdk;

public interface IAviaryClientCredentials {

    String getBillingKey();

    String getClientID();

    String getClientSecret();
}
