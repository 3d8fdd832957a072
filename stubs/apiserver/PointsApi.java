// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Points screens, computed from the Store and the request.
package apiserver;

class PointsApi {
    static void register(ApiServer s) {
    }
}
