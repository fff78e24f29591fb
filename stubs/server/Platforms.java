/*
 * Stand-in for the scoring platforms (see PlatformServer): the table from URL prefix to platform.
 * Platforms of one reply shape share one handler class: ServerNoPlatforms (serverNo/ServerNo
 * envelope), SuccessPlatforms (success/data envelope), OwnPlatforms (each its own envelope).
 */
package server;

final class Platforms {
    private Platforms() {
    }

    static void register(PlatformServer s) {
        s.add(new ServerNoPlatforms.FloatScore("hubei", "瑞致和", true, "objJson", null));
        s.add(new ServerNoPlatforms.FloatScore("rzh", "武汉慧搏", true, "objJson", null));
        s.add(new ServerNoPlatforms.FloatScore("njss", "南京智体", true, "objJson", null));
        s.add(new ServerNoPlatforms.FloatScore("gzdx", "广州电信", false, null, "deviceNum="));
        s.add(new ServerNoPlatforms.HuiXue());
        s.add(new ServerNoPlatforms.WuHan());
        s.add(new ServerNoPlatforms.WuXi());
        s.add(new ServerNoPlatforms.LeWang());
        s.add(new ServerNoPlatforms.Njby());
        s.add(new SuccessPlatforms.ZhongKao());
        s.add(new SuccessPlatforms.JianKangKuaiChe("jkkc", "健康快车"));
        s.add(new SuccessPlatforms.JianKangKuaiChe("jkkcdemo", "健康快车演示"));
        s.add(new SuccessPlatforms.Ydsj());
        s.add(new OwnPlatforms.TaiZhou());
        s.add(new OwnPlatforms.ZhongJiaoKeHao());
        s.add(new OwnPlatforms.YiDong());
        s.add(new OwnPlatforms.LePao());
        s.add(new OwnPlatforms.Hy());
        s.add(new OwnPlatforms.CanGao());
    }
}
