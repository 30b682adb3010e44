// Stand-in for the APICloud engine's app info: reads the app's config, assets widget/config.xml.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppInfo {

    private final Context mContext;

    public AppInfo(Context context) {
        mContext = context;
    }

    /** The value of a feature's param in config.xml, or null when the config has none. */
    public String getFeatureValue(String feature, String param) {
        try (InputStream in = mContext.getAssets().open("widget/config.xml")) {
            NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("feature");
            for (int i = 0; i < features.getLength(); i++) {
                Element element = (Element) features.item(i);
                if (!feature.equals(element.getAttribute("name"))) {
                    continue;
                }
                NodeList params = element.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element p = (Element) params.item(j);
                    if (param.equals(p.getAttribute("name"))) {
                        return p.getAttribute("value");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
