# Writes the built-in free test bank src/main/assets/angui.db: the tables of db/TikuDbHelper
# (questions, menus) with a few questions of each of the 7 types. The pinyin column holds the
# initials util/PinyinUtil gives, read from pinyin4j's own table.
# Usage: python3 scripts/test_bank.py <pinyin4j-2.5.1.jar> [out.db]
import os, re, sqlite3, sys, zipfile

SINGLE, MULTI, JUDGE, BLANK, DISCUSS, CASE, TICKET = 1, 2, 3, 4, 5, 6, 7
# classify, question, options A-F, answer, explanation, pictures
QUESTIONS = [
    (SINGLE, "在电气设备上工作，保证安全的组织措施不包括哪一项？", ["工作票制度", "工作许可制度", "工作监护制度", "交通管制制度"], "D",
     "组织措施包括工作票、工作许可、工作监护及工作间断、转移和终结制度。", None),
    (SINGLE, "高压设备发生接地时，室内人员不得接近故障点多少米以内？", ["2米", "4米", "6米", "8米"], "B",
     "室内不得接近故障点4米以内，室外不得接近故障点8米以内。", None),
    (SINGLE, "验电时应使用哪种验电器？", ["任意电压等级", "相应电压等级", "更高电压等级", "更低电压等级"], "B",
     "验电时，应使用相应电压等级而且合格的接触式验电器。", None),
    (MULTI, "保证安全的技术措施包括哪些？", ["停电", "验电", "接地", "悬挂标示牌和装设遮栏"], "ABCD",
     "在全部停电或部分停电的电气设备上工作，必须完成这四项技术措施。", None),
    (MULTI, "工作票签发人应具备哪些条件？", ["熟悉人员技术水平", "熟悉设备情况", "熟悉安全规程", "年满五十岁"], "ABC",
     "工作票签发人应由熟悉人员技术水平、设备情况和安全规程的人员担任。", None),
    (MULTI, "下列哪些属于个人安全防护用品？", ["安全帽", "绝缘手套", "绝缘靴", "万用表"], "ABC",
     "万用表是测量仪表，不是防护用品。", None),
    (JUDGE, "雷雨天气需要巡视室外高压设备时，应穿绝缘靴，并不得靠近避雷器和避雷针。", ["正确", "错误"], "A",
     "雷雨天气巡视高压设备应穿绝缘靴，远离避雷器和避雷针。", None),
    (JUDGE, "装设接地线可以由一人单独进行。", ["正确", "错误"], "B",
     "装设接地线应由两人进行。", None),
    (JUDGE, "停电拉闸操作应按照断路器、负荷侧隔离开关、电源侧隔离开关的顺序依次进行。", ["正确", "错误"], "A",
     "送电合闸操作的顺序与此相反。", None),
    (BLANK, "在一经合闸即可送电到工作地点的断路器和隔离开关的操作把手上，均应悬挂（ ）的标示牌。", [], "禁止合闸，有人工作！",
     "标示牌提醒他人不得合闸。", None),
    (BLANK, "电压等级在（ ）伏及以上者为高压电气设备。", [], "1000",
     "电气设备分为高压和低压两种。", None),
    (DISCUSS, "简述工作许可人完成施工现场的安全措施后应办理的手续。", [],
     "会同工作负责人到现场再次检查所做的安全措施，证明检修设备确无电压；对工作负责人指明带电设备的位置和注意事项；"
     "和工作负责人在工作票上分别确认、签名。", "工作许可手续完成后，工作班方可开始工作。", None),
    (DISCUSS, "倒闸操作中的五防指什么？", [],
     "防止误分、误合断路器；防止带负荷拉、合隔离开关；防止带电挂接地线；防止带接地线合断路器；防止误入带电间隔。",
     "五防是防止电气误操作的基本要求。", None),
    (CASE, "某变电站检修人员未验电即装设接地线，造成人身触电。请分析违反了哪些安全规定。", [],
     "违反了装设接地线前必须验电的规定，未执行保证安全的技术措施，工作监护不到位。", "验电是装设接地线的前提。", None),
    (CASE, "某线路停电检修，工作负责人未核对线路名称和杆号即登杆作业，误登带电线路。请指出错误并提出防范措施。", [],
     "错误：未核对线路名称、杆号，未确认线路已停电。措施：登杆前核对线路名称和杆号，验电并装设接地线，设专人监护。",
     "同杆架设多回线路时尤应注意。", None),
    (TICKET, "变电站第一种工作票填写样例", [], None, "用于高压设备上需要全部停电或部分停电的工作。",
     "ticket/1-1.png,ticket/1-2.png"),
    (TICKET, "电力线路第二种工作票填写样例", [], None, "用于带电线路杆塔上且与带电导线保持安全距离的工作。",
     "ticket/2-1.png"),
]
# menuname, menuid (type), menuicon (remark), as util/QuestionParser names them
MENUS = [("单选", SINGLE, "single"), ("多选", MULTI, "multi"), ("判断", JUDGE, "judgement"), ("填空", BLANK, "blanks"),
         ("问答", DISCUSS, "discuss"), ("案例", CASE, "mycase"), ("工作票", TICKET, "blanks")]


def initials_table(jar):
    table = {}
    text = zipfile.ZipFile(jar).read("pinyindb/unicode_to_hanyu_pinyin.txt").decode("utf-8")
    for line in text.splitlines():
        m = re.match(r"^([0-9A-F]+) \((.*)\)$", line.strip())
        if m and m.group(2) != "none0":
            table[int(m.group(1), 16)] = m.group(2).split(",")[0][0]
    return table


def write_bank(out, rows):
    """Writes a bank file: rows of (classify, question, options, answer, explanation, pictures, pinyin)."""
    os.makedirs(os.path.dirname(out), exist_ok=True)
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.execute("PRAGMA page_size=1024")
    db.execute("Create TABLE questions([id] integer PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,[classify] integer,"
               "[name] varchar,[sela] varchar,[selb] varchar,[selc] varchar,[seld] varchar,[sele] varchar,[self] varchar,"
               "[answer] varchar,[origin] varchar,[pics] varchar,[pinyin] varchar)")
    db.execute("Create TABLE menus([id] integer PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,[dbtype] integer,"
               "[dbversion] integer,[menuname] varchar,[menuid] integer,[menuicon] varchar)")
    for classify, name, options, answer, origin, pics, pinyin in rows:
        sel = (options + [None] * 6)[:6]
        db.execute("Insert Into questions(classify,name,sela,selb,selc,seld,sele,self,answer,origin,pics,pinyin)"
                   " Values(?,?,?,?,?,?,?,?,?,?,?,?)", [classify, name] + sel + [answer, origin, pics, pinyin])
    for menuname, menuid, menuicon in MENUS:
        total = sum(1 for q in rows if q[0] == menuid)
        if total:
            db.execute("Insert Into menus(id,dbtype,dbversion,menuname,menuid,menuicon) Values(?,?,0,?,?,?)",
                       [menuid, total, menuname, menuid, menuicon])
    # The version TikuDbHelper creates banks with, so opening the file runs no onCreate.
    db.execute("PRAGMA user_version=1")
    db.commit()
    db.execute("VACUUM")
    db.close()


def main():
    jar = sys.argv[1]
    out = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets", "angui.db")
    table = initials_table(jar)
    initials = lambda s: re.sub(r"\W", "", "".join(table.get(ord(c), "") for c in s))
    write_bank(out, [q + (initials(q[1]),) for q in QUESTIONS])


if __name__ == "__main__":
    main()
