// Stand-in for the Youku UPS client SDK (com.youku.upsplayer, not served): the UPS reply (its "data" object), filled from the JSON by fastjson.
package com.youku.upsplayer.module;

public class VideoInfo {
    private Stream[] stream;
    private Subtitle[] subtitles;
    private AfterVideoInfo afterVideoStream;
    private Dvd dvd;
    private Trial trial;
    private Video video;
    private Ups ups;
    private Controller controller;
    private Pay pay;
    private Fee fee;
    private Show show;
    private User user;
    private PlayError error;

    public Stream[] getStream() {
        return stream;
    }

    public void setStream(Stream[] stream) {
        this.stream = stream;
    }

    public Subtitle[] getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(Subtitle[] subtitles) {
        this.subtitles = subtitles;
    }

    public AfterVideoInfo getAfterVideoStream() {
        return afterVideoStream;
    }

    public void setAfterVideoStream(AfterVideoInfo afterVideoStream) {
        this.afterVideoStream = afterVideoStream;
    }

    public Dvd getDvd() {
        return dvd;
    }

    public void setDvd(Dvd dvd) {
        this.dvd = dvd;
    }

    public Trial getTrial() {
        return trial;
    }

    public void setTrial(Trial trial) {
        this.trial = trial;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Ups getUps() {
        return ups;
    }

    public void setUps(Ups ups) {
        this.ups = ups;
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public Pay getPay() {
        return pay;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public Fee getFee() {
        return fee;
    }

    public void setFee(Fee fee) {
        this.fee = fee;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PlayError getError() {
        return error;
    }

    public void setError(PlayError error) {
        this.error = error;
    }

}
