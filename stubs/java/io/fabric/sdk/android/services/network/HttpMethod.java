// Stand-in for Fabric's HttpMethod: the HTTP methods SalestoolService names.
package io.fabric.sdk.android.services.network;

public enum HttpMethod {
    GET, POST
}
