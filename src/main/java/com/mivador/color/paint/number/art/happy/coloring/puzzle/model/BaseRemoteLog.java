/*
 * Event record carrying a name, item id, source tab and click position. library_name,
 * library_version and project_id start with fixed defaults, and the constructor leaves user_id
 * unset.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.model;

public class BaseRemoteLog {
    public String name;
    public String sku_id;
    public String tab_source;
    public int click_position;
    public String user_id;
    private final static String DEFAULT_PROD="casual";
    public String library_name = "android";
    public String library_version = "unknown";
    public int project_id = 5;

    public BaseRemoteLog(String name, String sku_id, String tab_source, int click_position) {
        this.name = name;
        this.sku_id = sku_id;
        this.tab_source = tab_source;
        this.click_position = click_position;
    }
}
