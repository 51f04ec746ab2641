package ev.player.model;

import com.solvetia.ai.iplay.model.EpgItem;
import java.util.List;

/**
 * The EPG of a channel for one day.
 */
public class EpgInfo {
    private List<EpgItem> epgList;

    public List<EpgItem> getEpgList() {
        return epgList;
    }
}
