/*
 * Sets up the Caipin list: search shown, tab bar hidden but first tab code "all" loaded, five
 * typed fields, total on tab 0.
 */
package km.hongsite.com.member;

public class Caipin extends BasePage {
    public Caipin() {
        issearch=true;
        istabs=false;
        titles=new String[][]{{"所有","all"},{"百度","stat1"},{"直客","stat0"}};
        modulename="Caipin";
        fields=new String[][]{
                {"id"},{"title"},{"addtime","timestamp"},{"price","price"},{"shopname"}
        };
        fields_nums=new String[][]{{"0","total"}};
        jumpurl="CaipinDetail";
    }
}
