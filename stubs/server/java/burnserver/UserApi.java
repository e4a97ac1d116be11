package burnserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The user tab: profile data, uploaded pictures (avatar, feedback) and the feedback itself. */
public class UserApi {
    /** Uploaded pictures by id: the bytes and the uid of the uploader. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    final Map<String, String> imageOwners = new ConcurrentHashMap<>();
    /** The feedback received, in arrival order: uid, opinion, img_url, mobile. */
    public final List<Map<String, String>> suggestions = new ArrayList<>();

    UserApi(BurnServer s) {
        s.route("User/update_data", req -> {
            BurnServer.User u = req.needUser();
            String nickname = req.get("nickname").trim(), age = req.get("age").trim();
            if (nickname.length() > 20) throw new BurnServer.Fail("昵称不能超过20个字");
            if (!age.isEmpty() && !age.matches("[1-9][0-9]?|1[0-4][0-9]")) throw new BurnServer.Fail("请输入正确的年龄");
            u.nickname = nickname;
            u.age = age;
            u.gender = req.get("gender");
            u.qqm = req.get("qqm").trim();
            req.msg = "修改成功";
            return null;
        });
        s.route("File/upLoadImg", req -> {
            BurnServer.User u = req.needUser();
            if (!req.get("uid").isEmpty() && !req.get("uid").equals(u.uid)) throw new BurnServer.Fail("用户信息不符");
            String type = req.get("type");
            if (!type.equals("2") && !type.equals("3")) throw new BurnServer.Fail("图片类型不对");
            byte[] pic;
            try {
                pic = Base64.getMimeDecoder().decode(req.get("pic"));
            } catch (IllegalArgumentException e) {
                throw new BurnServer.Fail("图片数据不对");
            }
            if (!isImage(pic)) throw new BurnServer.Fail("只能上传 JPG 或 PNG 图片");
            String id = type + "_" + u.uid + "_" + images.size();
            images.put(id, pic);
            imageOwners.put(id, u.uid);
            // The app shows the picture from this URL, so it names the server's own address.
            String url = "http://127.0.0.1:" + s.port() + "/app/File/img?id=" + id;
            if (type.equals("2")) u.userpic = url;
            req.msg = url;
            return null;
        });
        s.route("File/img", req -> {
            byte[] pic = images.get(req.get("id"));
            if (pic == null) throw new BurnServer.Fail("图片不存在");
            return pic;
        });
        s.route("User/upload_suggest", req -> {
            BurnServer.User u = req.needUser();
            String opinion = req.get("opinion").trim(), img = req.get("img_url"), mobile = req.get("mobile").trim();
            if (opinion.isEmpty()) throw new BurnServer.Fail("请输入相关文字描述！");
            if (opinion.length() > 400) throw new BurnServer.Fail("反馈内容不能超过400字");
            if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) throw new BurnServer.Fail("请输入正确的手机号！");
            if (!img.isEmpty()) {
                String id = img.substring(img.indexOf("id=") + 3);
                if (!img.contains("id=3_") || !u.uid.equals(imageOwners.get(id))) throw new BurnServer.Fail("反馈图片不存在");
            }
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("uid", u.uid);
            entry.put("opinion", opinion);
            entry.put("img_url", img);
            entry.put("mobile", mobile);
            synchronized (suggestions) {
                suggestions.add(entry);
            }
            req.msg = "提交成功，感谢您的反馈！";
            return true;
        });
    }

    private static boolean isImage(byte[] b) {
        boolean jpeg = b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }
}
