/*
 * Empty marker interface that KitApiClient implements; it declares no methods.
 */
package kit.client;

public interface KitApi {
}
