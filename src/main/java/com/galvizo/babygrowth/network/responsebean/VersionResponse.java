package com.galvizo.babygrowth.network.responsebean;

import java.io.Serializable;

/**
 * Latest version check: upgrade is "yes" when a newer version exists, described by version.
 * Field names must match the JSON keys.
 */
public class VersionResponse implements Serializable {
    private String upgrade;
    private Version version;

    public String getUpgrade() {
        return upgrade;
    }

    public Version getVersion() {
        return version;
    }

    public static class Version implements Serializable {
        /**
         * Download URL of the package.
         */
        private String url;
        /**
         * Dotted digits, e.g. "1.0.0"; installed versions up to this one must upgrade.
         */
        private String force_app_version;
        private String title;
        private String intro;

        public String getForce_app_version() {
            return force_app_version;
        }

        public String getIntro() {
            return intro;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
