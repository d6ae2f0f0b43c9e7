package com.garnero.consumer.vo;

/**
 * One row of the UserAgents table: a logged action with its UTC time ("yyyy-MM-dd HH:mm:ss"), its
 * send status ("open", "queued" or "fail"), the client id it was sent under and the elapsed times.
 */
public class UserAgentVo {

    private int id;
    private String logTime;
    private String action;
    private String status;
    /**
     * Batch status updates and batch deletes pick rows by this value, not by id.
     */
    private String uuid;
    /**
     * Milliseconds. accElapsedTime on a boot row adds the time off to the last uptime, e.g. 60000
     * off plus 5000 up gives 65000.
     */
    private long elapsedTime;
    private long accElapsedTime;

    public UserAgentVo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public long getAccElapsedTime() {
        return accElapsedTime;
    }

    public void setAccElapsedTime(long accElapsedTime) {
        this.accElapsedTime = accElapsedTime;
    }
}
