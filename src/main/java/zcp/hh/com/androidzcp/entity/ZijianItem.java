/*
 * Plain holder pairing a card value with its bianhao and dianliang, sortable by card.
 */
package zcp.hh.com.androidzcp.entity;

public class ZijianItem implements Comparable<ZijianItem> {
    public String bianhao;
    public String card;
    public String dianliang;

    public ZijianItem() {
    }

    public ZijianItem(String bianhao, String card) {
        this.bianhao = bianhao;
        this.card = card;
    }

    public ZijianItem(String card) {
        this.card = card;
    }

    public String getBianhao() {
        return bianhao;
    }

    public void setBianhao(String bianhao) {
        this.bianhao = bianhao;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getDianliang() {
        return dianliang;
    }

    public void setDianliang(String dianliang) {
        this.dianliang = dianliang;
    }

    /**
     * Compares card text character by character, so A10 sorts before A9. A null card on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(ZijianItem zijianItem) {
        return this.card.compareTo(zijianItem.getCard());
    }
}
