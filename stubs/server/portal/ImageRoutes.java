// Part of the stand-in portal server (see PortalServer): the routes of the app's image area.
package portal;

final class ImageRoutes {

    private ImageRoutes() {
    }

    static void register(PortalServer s) {
    }
}
