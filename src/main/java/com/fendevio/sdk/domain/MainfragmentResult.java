/*
 * A plain data holder with no logic: the outer object carries two strings and one CBean, and CBean
 * groups six nested beans whose fields are all strings reached through get/set pairs. Nothing is
 * validated or defaulted, so every field and every nested bean is null until its setter runs.
 * Readers have to null-check each level before going deeper, for example the CBean, then its
 * UinfoBean, then getMoney. The nested types are static, so each can be created on its own without
 * an outer instance.
 */
package com.fendevio.sdk.domain;

public class MainfragmentResult {

    private String a;
    private String b;

/**
 * Holds six independent sub-beans; setting one has no effect on the others, and any of them may be
 * null when read.
 */
public static class CBean {

    private TinfoBean tinfo;
    private UinfoBean uinfo;
    private GinfoBean ginfo;
    private PostBean post;
    private QuaninfoBean quaninfo;
    private Activeinfo activeinfo;

    public Activeinfo getActiveinfo() {
        return activeinfo;
    }

    public void setActiveinfo(Activeinfo activeinfo) {
        this.activeinfo = activeinfo;
    }

    /**
     * Unlike the other beans, its three fields have no access modifier, so code in
     * com.fendevio.sdk.domain can read and write them directly as well as through the getters and
     * setters.
     */
    public static  class  Activeinfo{
        String vipurl;
        String ac1url;
        String ac2url;

        public String getVipurl() {
            return vipurl;
        }

        public void setVipurl(String vipurl) {
            this.vipurl = vipurl;
        }

        public String getAc1url() {
            return ac1url;
        }

        public void setAc1url(String ac1url) {
            this.ac1url = ac1url;
        }

        public String getAc2url() {
            return ac2url;
        }

        public void setAc2url(String ac2url) {
            this.ac2url = ac2url;
        }
    }

    public QuaninfoBean getQuaninfo() {
        return quaninfo;
    }

    public void setQuaninfo(QuaninfoBean quaninfo) {
        this.quaninfo = quaninfo;
    }

    public TinfoBean getTinfo() {
        return tinfo;
    }

    public void setTinfo(TinfoBean tinfo) {
        this.tinfo = tinfo;
    }

    public UinfoBean getUinfo() {
        return uinfo;
    }

    public void setUinfo(UinfoBean uinfo) {
        this.uinfo = uinfo;
    }

    public GinfoBean getGinfo() {
        return ginfo;
    }

    public void setGinfo(GinfoBean ginfo) {
        this.ginfo = ginfo;
    }

    public PostBean getPost() {
        return post;
    }

    public void setPost(PostBean post) {
        this.post = post;
    }

    /**
     * Three string fields. PostBean reuses the t_desc and t_title names but is a separate type, so
     * a value set on one never shows up on the other.
     */
    public static class TinfoBean {

        private String t_desc;
        private String t_title;
        private String t_button;

        public String getT_desc() {
            return t_desc;
        }

        public void setT_desc(String t_desc) {
            this.t_desc = t_desc;
        }

        public String getT_title() {
            return t_title;
        }

        public void setT_title(String t_title) {
            this.t_title = t_title;
        }

        public String getT_button() {
            return t_button;
        }

        public void setT_button(String t_button) {
            this.t_button = t_button;
        }
    }

    /**
     * All six fields, money and id_card included, are kept as strings. Any numeric use of money
     * needs parsing by the caller, and a null means the setter was never called.
     */
    public static class UinfoBean {

        private String nicename;
        private String avatar;
        private String vippic;
        private String vip_head_pic;
        private String id_card;
        private String money;

        public String getNicename() {
            return nicename;
        }

        public void setNicename(String nicename) {
            this.nicename = nicename;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getVippic() {
            return vippic;
        }

        public void setVippic(String vippic) {
            this.vippic = vippic;
        }

        public String getVip_head_pic() {
            return vip_head_pic;
        }

        public void setVip_head_pic(String vip_head_pic) {
            this.vip_head_pic = vip_head_pic;
        }

        public String getId_card() {
            return id_card;
        }

        public void setId_card(String id_card) {
            this.id_card = id_card;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }

    /**
     * Four string fields; gid is text, so comparing it with a numeric value needs a conversion
     * first.
     */
    public static class GinfoBean {

        private String gid;
        private String qun;
        private String fanli;
        private String gamename;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getQun() {
            return qun;
        }

        public void setQun(String qun) {
            this.qun = qun;
        }

        public String getFanli() {
            return fanli;
        }

        public void setFanli(String fanli) {
            this.fanli = fanli;
        }

        public String getGamename() {
            return gamename;
        }

        public void setGamename(String gamename) {
            this.gamename = gamename;
        }
    }

    /**
     * Carries url plus the same t_desc and t_title pair that TinfoBean has, held separately.
     */
    public static class PostBean {

        private String url;
        private String t_desc;
        private String t_title;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getT_desc() {
            return t_desc;
        }

        public void setT_desc(String t_desc) {
            this.t_desc = t_desc;
        }

        public String getT_title() {
            return t_title;
        }

        public void setT_title(String t_title) {
            this.t_title = t_title;
        }
    }

    /**
     * status and id are held as strings too, so a check on status compares text, not numbers.
     */
    public static class QuaninfoBean {

        private String status;
        private String url;
        private String pic;
        private String name;
        private String id;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}


    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    private CBean c;

    public CBean getC() {
        return c;
    }

    public void setC(CBean c) {
        this.c = c;
    }
}
