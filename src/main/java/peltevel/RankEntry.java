/*
 * Declares one entry of a ranking, which only has to supply a label string.
 */
package peltevel;

// 排行榜的一项
public interface RankEntry {
    String label();
}
