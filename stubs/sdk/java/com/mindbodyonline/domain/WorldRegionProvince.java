// Stand-in for the SDK's state or province of a country, from the world-region service.

package com.mindbodyonline.domain;

public class WorldRegionProvince {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
