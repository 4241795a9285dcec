// Part of the stand-in portal server (see PortalServer): the routes of the app's video area.
package portal;

final class VideoRoutes {

    private VideoRoutes() {
    }

    static void register(PortalServer s) {
    }
}
