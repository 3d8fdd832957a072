// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Play screens, computed from the Store and the request.
package apiserver;

class PlayApi {
    static void register(ApiServer s) {
    }
}
