package lanlevan.music3.model;

/**
 * These are the defaults that App.getMyMusic returns when no MyMusic has been set.
 */
public class MyMusic {
    public boolean isShowYT = true;     //yt
    public boolean isShowAd = true;     //广告
    public int version = 20;            //版本号
    public int random = 3;              //随机数
    public String updateInfo = "com.lanlevan.prodownloader.sd";        //更新信息
    public boolean forceUpdate = false; //强制更新
    public boolean update = false;      //更新
    public boolean isOnAppStore = true; //是否上架
    public int popupProbability = 1;    //弹窗几率
    public int vk = 2;

    public String kwCookie = "KW_COOKIE_PLACEHOLDER";   //kw cookie
}
