/*
 * Configures the Shop list page with search and tabs turned on. It declares three tab filters, six
 * per-row fields (addtime is read as a timestamp) and a total count. No jump page is set.
 */
package km.hongsite.com.member;

public class Shop extends BasePage
{
    public Shop()
    {
        //初始化标签
        this.issearch=true;
        this.istabs=true;
        //显示的标签列表
        this.titles=new String[][]{{"所有","all"},{"百度","stat1"},{"直客","stat0"}};
        //类名
        this.modulename="Shop";
        //定义每个字断的属性,从个字断中取值的方式
        this.fields = new String[][]{
            {"id"},{"mobile"}, {"addtime","timestamp"},{"address"},{"shopname"},{"syqday"}
        };
        //定义外层字段
        this.fields_nums=new String[][]{{"0","total"}};
    }
}
