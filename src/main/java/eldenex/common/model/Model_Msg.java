/*
 * Plain holder for a message text, a position string and a seconds count, with getters and setters
 * and no checks.
 */
package eldenex.common.model;

public class Model_Msg {
    /**
     * Defaults to 30 until setSec replaces it.
     */
    private int sec = 30;
    private String msg;
    private String pos;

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
