// Writes the legacy quiz's question banks bd.xls, xl.xls and pd.xls into the folder given
// (src/main/assets). Run with jxl on the class path:
//   java -cp ~/.m2/repository/net/sourceforge/jexcelapi/jxl/2.6.12/jxl-2.6.12.jar scripts/LegacyBanks.java src/main/assets
// Sheets: 单选, 多选, 判断, 填空, 简答, 问答, 案例; row 0 names the columns.

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class LegacyBanks {
    /**
     * The column order is the index the app reads by: 0 question, 1 to 5 options A to E, 6 answer,
     * 7 analysis. All eight header cells are written, so every sheet has eight columns even when
     * the later cells are blank.
     */
    static final String[] HEADER = {"题目", "A", "B", "C", "D", "E", "答案", "解析"};
    /**
     * A name's index here is its sheet index in the workbook, and also its index in the outer
     * array that bank returns.
     */
    static final String[] SHEETS = {"单选", "多选", "判断", "填空", "简答", "问答", "案例"};

    static String[] q(String question, String a, String b, String c, String d, String e, String answer, String analysis) {
        return new String[]{question, a, b, c, d, e, answer, analysis};
    }

    /**
     * This gives a question with only an answer: the five options and the analysis are empty
     * strings. It is used for the true/false and the text sheets.
     */
    static String[] t(String question, String answer) {
        return q(question, "", "", "", "", "", answer, "");
    }

    /**
     * place is prefixed to each question, e.g. 变电： for bd. Multiple-choice answers list their
     * letters separated by ';'.
     */
    static String[][][] bank(String place) {
        return new String[][][]{
            {
                q(place + "工作票签发人不得兼任该项工作的（ ）。", "工作负责人", "工作许可人", "专责监护人", "工作班成员", "", "A", "签发人与负责人须分设，互相把关。"),
                q(place + "高压设备发生接地时，室内人员不得接近故障点（ ）以内。", "2m", "4m", "8m", "10m", "", "B", "室外为8m。"),
                q(place + "在停电设备上工作前，必须先（ ）。", "验电", "装设接地线", "悬挂标示牌", "", "", "A", "验明确无电压后方可接地。"),
                q(place + "装设接地线应（ ）。", "先接导体端，后接接地端", "先接接地端，后接导体端", "同时连接", "任意顺序", "", "B", "拆除时顺序相反。"),
            },
            {
                q(place + "保证安全的技术措施有（ ）。", "停电", "验电", "接地", "悬挂标示牌和装设遮栏", "交接班", "A;B;C;D", "交接班是组织措施。"),
                q(place + "工作票中的人员有（ ）。", "工作票签发人", "工作负责人", "工作许可人", "调度员", "", "A;B;C", ""),
                q(place + "雷雨天气巡视室外高压设备时应（ ）。", "穿绝缘靴", "不得靠近避雷器", "不得靠近避雷针", "撑伞", "", "A;B;C", ""),
            },
            {
                t(place + "验电时可以用低压验电器代替高压验电器。", "错误"),
                t(place + "工作负责人可以填写工作票。", "正确"),
                t(place + "接地线可以用缠绕的方法进行接地。", "错误"),
            },
            {
                t(place + "在一经合闸即可送电到工作地点的开关操作把手上，应悬挂“______”的标示牌。", "禁止合闸，有人工作"),
                t(place + "倒闸操作必须由______人执行，其中一人监护。", "两"),
            },
            {
                t(place + "简述保证安全的组织措施。", "工作票制度；工作许可制度；工作监护制度；工作间断、转移和终结制度。"),
                t(place + "什么情况下应使用第一种工作票？", "高压设备上工作需要全部停电或部分停电者。"),
            },
            {
                t(place + "工作许可人在完成安全措施后应做哪些工作？", "会同工作负责人到现场再次检查所做的安全措施，指明带电设备的位置和注意事项，双方在工作票上签名。"),
                t(place + "工作终结前应做哪些检查？", "清扫整理现场，检查设备状况，确认无遗留物件，人员全部撤离。"),
            },
            {
                t(place + "某班组在停电线路上工作，未验电即装设接地线，造成人身触电。请分析违章之处。", "未执行先验电后接地的规定；工作负责人未认真监护。"),
                t(place + "某工作人员擅自扩大工作范围，误碰带电设备。请指出应吸取的教训。", "不得擅自变更工作内容和扩大工作范围；增加工作任务须办理工作票变更手续。"),
            },
        };
    }

    public static void main(String[] args) throws Exception {
        // Each pair holds the workbook's file name without .xls and the question prefix of that
        // major.
        String[][] majors = {{"bd", "变电："}, {"xl", "线路："}, {"pd", "配电："}};
        for (String[] major : majors) {
            WritableWorkbook book = Workbook.createWorkbook(new File(args[0], major[0] + ".xls"));
            String[][][] sheets = bank(major[1]);
            for (int s = 0; s < SHEETS.length; s++) {
                WritableSheet sheet = book.createSheet(SHEETS[s], s);
                for (int c = 0; c < HEADER.length; c++) {
                    // Row 0 holds the header, so question r goes to row r + 1.
                    sheet.addCell(new Label(c, 0, HEADER[c]));
                }
                for (int r = 0; r < sheets[s].length; r++) {
                    for (int c = 0; c < HEADER.length; c++) {
                        sheet.addCell(new Label(c, r + 1, sheets[s][r][c]));
                    }
                }
            }
            // Cells reach the file only on write; close then ends the workbook.
            book.write();
            book.close();
        }
    }
}
