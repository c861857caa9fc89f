// Stand-in for parser.M3UItem, a Go-mobile binding (native Go code) for one entry of an M3U
// playlist, with Go-mobile-style getters and setters. Only the values the app reads are here:
// the stream URL and the #EXTINF attributes the fetch tasks map (name, tvg-id, group-title,
// tvg-logo). Reading the playlist is the app's own FetchM3uItemsTask.
package parser;

/**
 * Go-mobile keeps these values in Go behind native getters and setters, while this stub holds
 * plain Java fields that start empty.
 */
public final class M3UItem {
    private String name = "";
    private String tvgID = "";
    private String groupTitle = "";
    private String logo = "";
    private String streamURL = "";

    public M3UItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTvgID() {
        return tvgID;
    }

    public void setTvgID(String tvgID) {
        this.tvgID = tvgID;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }
}
