/*
 * Carries a message text, a position string and a duration in seconds that defaults to 30, through
 * plain getters and setters.
 */
package ev.player.model;

public class Model_Msg {
    private String msg;
    private String pos;
    private int sec=30;

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }
}
