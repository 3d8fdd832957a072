// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Account screens, computed from the Store and the request.
package apiserver;

class AccountApi {
    static void register(ApiServer s) {
    }
}
