package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Localization {
    public static void apply(MIDlet midlet, String code) {
        // A catalog URL for the language replaces the general one, only where one is in use.
        String url = midlet.getAppProperty("UNITYGAMECATALOGURL-" + code);
        if (url != null && GameCanvas.catalogUrl != null)
            GameCanvas.catalogUrl = url;
    }
}
