// Stand-in for the SDK's country of the world-region service (ISO code and English name).

package com.mindbodyonline.domain;

public class WorldRegionCountry {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
