/*
 * The constructor fills inherited BasePage settings: three tab title/key pairs, module "Desk",
 * four row fields, one count mapping and jump target "DeskDetail".
 */
package km.hongsite.com.member;

public class Desk extends BasePage {

    public Desk() {
        this.titles = new String[][]{{"所有", "all"},{"百度", "stat1"},{"直客", "stat0"}};
        this.modulename="Desk";
        this.fields =new String[][]{{"id"},{"title"},{"cname"},{"numb"}};
        this.fields_nums = new String[][]{{"0","total"}};
        this.jumpurl="DeskDetail";
    }
}
