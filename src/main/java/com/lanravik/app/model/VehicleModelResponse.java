/*
 * Wraps a list of vehicle records that starts empty rather than null.
 */
package com.lanravik.app.model;

import java.util.ArrayList;

public class VehicleModelResponse {
    public ArrayList<VehicleModelNew> data = new ArrayList<>();
}
