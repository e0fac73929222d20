package com.dramenix.dragonmap.model.book;

import com.dramenix.dragonmap.model.user.User;
import com.dramenix.dragonmap.model.user.UserProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One comment (rating and text) on a book or topic. createtime is "yyyy-MM-dd HH:mm:ss".
 */
public class Discuss {
    private String name;
    private String img;
    private String content;
    private int star;
    private String createtime;
    private boolean vip;

    /**
     * A comment by the signed-in user, stamped now, for showing at once after it was sent.
     */
    public static Discuss crateForCurrentUser(int star, String content) {
        User user = UserProxy.getInstance().getUser();
        Discuss discuss = new Discuss();
        discuss.name = user.getName();
        discuss.img = user.getImg();
        discuss.vip = user.isVip();
        discuss.star = star;
        discuss.content = content;
        discuss.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        return discuss;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getContent() {
        return content;
    }

    public int getStar() {
        return star;
    }

    public String getCreatetime() {
        return createtime;
    }

    public boolean isVip() {
        return vip;
    }
}
