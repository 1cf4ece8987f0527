/*
 * Shared static state and helpers for the game: fixed menu, help and tip texts, one Random,
 * record-store persistence, a five-place ranking, and lookup of named files inside resource packs.
 * All persistence goes through readWriteRecord, which storeByte and the ranking methods build on.
 * saveRanking always reloads the table from the store before merging, so the arrays match the
 * store after it returns. loadResources caches a whole pack, so later takeResource calls scan
 * memory instead of reopening a stream; rawData is read once, when the class is initialised.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏的公共数据：界面文字、随机数、RMS存储、排行榜与资源包。
 * <p>
 * 资源包（如/img1.pkg）由若干条目依次组成，每个条目按DataOutputStream写入：
 * writeUTF(文件名)、writeInt(长度)，再跟该长度的文件字节。
 * RMS中每个名字是一个RecordStore，只保存一条记录（编号1）。
 */
final class GameConfig {

    /** drawPopup显示的提示在battleTips中的序号 */
    static byte statusFlag = 0;
    /** loadResources读入的整个资源包，为null时takeResource直接读指定的包 */
    static byte[] resourceData = null;
    /** 交给Sound的音效数据 */
    static byte[] rawData = readStream("/sound.bin");

    /** 排行榜，下标4为第一名，空位为""和0 */
    static String[] rankNames = {"", "", "", "", ""};
    static int[] rankScores = new int[5];

    private static final String rankKey = "rank";
    private static final Random random = new Random();

    /** 主菜单项，顺序与runMenuItem的case一致 */
    static final String[] mainMenuItems = {"新游戏", "继续游戏", "帮助", "设置", "排行榜", "退出"};

    /** 帮助列表，与storyTexts一一对应 */
    static final String[] helpMenuItems = {"按键说明", "游戏流程", "战舰设计", "副武器", "排行榜"};
    static final String[] storyTexts = {
        "6键或确认键：前进\n4键：后退\n2键/8键：调整瞄准器\n5键或确认键：装填条满时开炮\n3键：发射副武器\n*键：关闭提示\n右功能键：暂停\n左功能键：保存并返回菜单",
        "给战舰命名并选择型号后即可出航。全部四章，每章三关，消灭所有敌人即可过关。每章结束后显示战果报告，本关得分每1000分换1点。耐久度为0时战斗失败。",
        "在战舰设计画面用上下键选择项目，右键用点数强化，左键退回本次的强化。发射数每级15点，其余项目所需点数为升级后的等级。右功能键起航，左功能键保存并返回菜单。",
        "在设计画面选择“添加副武器”后按5键进入商店。连射炮10点，对空炮5点，大口径炮50点，激光诱导飞弹50点，电子干扰30点，增加装甲50点且只能购买一次。未使用的副武器在更换时退还点数。",
        "排行榜记录得分总计最高的五艘战舰。战斗失败时得分总计会记入排行榜。"
    };

    /** 战斗中的提示，由statusFlag选择 */
    static final String[] battleTips = {
        "警报！敌舰队主力出现，全力迎击！",
        "警报！敌轰炸机来袭，小心空中炸弹！",
        "警报！前方是敌军要塞，摧毁要塞炮台！",
        "警报！敌终极武器出现，小心激光！",
        "我舰中弹！耐久度为0时战斗失败。",
        "发现鱼雷！保持移动可以躲开鱼雷。",
        "每章得分可换成点数，在战舰设计中强化战舰。",
        "第一章：击沉前方的敌舰。",
        "第二章：敌航母会放出舰载机，对空炮可以击落飞机。",
        "第三章：摧毁海岸上的炮台和碉堡。",
        "第四章：最终决战，向敌军基地进发！",
        "敌军基地被摧毁，你赢得了最终胜利！",
        "欢迎进入新手教程，按*键可以跳过。",
        "按6键前进，按4键后退。",
        "下方红条是战舰的耐久度。",
        "按2键和8键调整瞄准器。",
        "装填条满时按5键开炮。",
        "能量条满时按3键发射副武器。",
        "这里显示副武器的剩余弹药。",
        "雷达显示敌我位置，红点是敌舰。",
        "这里显示被攻击敌舰的耐久度。",
        "消灭所有敌人即可过关，祝你好运！",
        "这里显示当前的章节和关卡。"
    };

    private GameConfig() {
    }

    static int randomInt() {
        return random.nextInt();
    }

    static int randomNonNegativeInt() {
        // The unsigned shift drops the sign bit and gives 0 to 2^31 - 1; for example -1 becomes
        // 2147483647 and 6 becomes 3.
        return random.nextInt() >>> 1;
    }

    /**
     * 读写名为name的记录。读取时返回保存的数据，没有记录时返回null；写入时保存data。
     */
    static byte[] readWriteRecord(boolean read, byte[] data, String name) {
        RecordStore store = null;
        try {
            // Reading opens the store without creating it, so a missing store throws a
            // RecordStoreException and the method returns null. Writing creates the store on first
            // use.
            store = RecordStore.openRecordStore(name, !read);
            // The one record of a store is the first one added, so its id is 1.
            if (read) {
                return store.getNumRecords() == 0 ? null : store.getRecord(1);
            }
            // A store that was written before already holds record 1, which is overwritten in
            // place, so the store never holds more than one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            return data;
        } catch (RecordStoreException e) {
            return null;
        } finally {
            // The finally block closes the store on every path, including the early returns. A
            // failing close is ignored because the result is already decided.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }

    /**
     * 读写名为name的记录的第一个字节。没有记录时读取返回value。
     */
    static int storeByte(boolean read, int value, String name) {
        if (!read) {
            readWriteRecord(false, new byte[] {(byte) value}, name);
            return value;
        }
        byte[] record = readWriteRecord(true, null, name);
        // The byte is sign-extended, so only -128 to 127 come back unchanged; writing 200 reads
        // back as -56. An empty record also gives the default.
        return record == null || record.length == 0 ? value : record[0];
    }

    static void loadRankings() {
        byte[] record = readWriteRecord(true, null, rankKey);
        // The slots are cleared before reading. A missing record, or one that ends early, leaves
        // blanks rather than old contents; entries read before an IOException are kept.
        for (int i = 0; i < 5; i++) {
            rankNames[i] = "";
            rankScores[i] = 0;
        }
        if (record == null) {
            return;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
        try {
            for (int i = 0; i < 5; i++) {
                rankNames[i] = dis.readUTF();
                rankScores[i] = dis.readInt();
            }
        } catch (IOException e) {
        }
    }

    /**
     * 得分超过榜上最低分时记入排行榜，保持从低到高的顺序并保存。
     */
    static void saveRanking(int score, String name) {
        loadRankings();
        // rankScores[0] is the lowest score, so a score that is not above it, including a tie with
        // it, never enters.
        if (score <= rankScores[0]) {
            return;
        }
        int i = 0;
        // 比新得分低的依次下移一位
        while (i < 4 && rankScores[i + 1] < score) {
            rankScores[i] = rankScores[i + 1];
            rankNames[i] = rankNames[i + 1];
            i++;
        }
        rankScores[i] = score;
        rankNames[i] = name;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            for (int j = 0; j < 5; j++) {
                dos.writeUTF(rankNames[j]);
                dos.writeInt(rankScores[j]);
            }
        } catch (IOException e) {
        }
        readWriteRecord(false, bos.toByteArray(), rankKey);
    }

    static void loadResources(String pack) {
        // A missing pack stores null, which makes takeResource fall back to reading its own pack
        // argument; while a pack is cached, that argument is ignored.
        resourceData = readStream(pack);
    }

    /**
     * 从已载入的资源包中取出名为name的文件；没有载入资源包时从pack中读取。找不到时返回null。
     */
    static byte[] takeResource(String pack, String name) {
        byte[] data = resourceData != null ? resourceData : readStream(pack);
        if (data == null) {
            return null;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // available() counts the unread bytes of the array, so the loop ends at the end of the
            // pack. Each entry is read in full even when its name does not match, to reach the
            // next header. The first entry with the name wins, and a truncated entry ends the scan
            // with null.
            while (dis.available() > 0) {
                String entry = dis.readUTF();
                byte[] bytes = new byte[dis.readInt()];
                dis.readFully(bytes);
                if (entry.equals(name)) {
                    return bytes;
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * 将文字按每行最多n个字符分成若干行。
     */
    static Vector splitText(String text, int n) {
        Vector lines = new Vector();
        // Splits by char count: a 10-character text with n = 4 gives lines of 4, 4 and 2, and an
        // empty text gives an empty Vector. n must be positive for i to advance.
        for (int i = 0; i < text.length(); i += n) {
            lines.addElement(text.substring(i, Math.min(i + n, text.length())));
        }
        return lines;
    }

    private static byte[] readStream(String path) {
        // getResourceAsStream returns null for a path that is not on the classpath; that case is
        // passed on as null.
        InputStream in = GameConfig.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                bos.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }
}
