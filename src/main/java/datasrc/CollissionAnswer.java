package datasrc;

import agentgui.envModel.p2Dsvg.imageProcessing.CombinedNameAndPos;

import java.util.ArrayList;

/***
 * Save Answer of actual Collision
 *
 */
public class CollissionAnswer {
    ArrayList<CombinedNameAndPos> combinedName; // List of names and positions

    /**
     * Returns the stored list itself, so caller edits change this answer; null until set.
     */
    public ArrayList<CombinedNameAndPos> getCombinedName() {
        return combinedName;
    }

    public void setCombinedName(ArrayList<CombinedNameAndPos> combinedName) {
        this.combinedName = combinedName;
    }
}
