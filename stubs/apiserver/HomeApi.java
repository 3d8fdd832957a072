// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Home screens, computed from the Store and the request.
package apiserver;

class HomeApi {
    static void register(ApiServer s) {
    }
}
