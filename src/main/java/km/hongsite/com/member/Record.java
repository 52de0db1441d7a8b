/*
 * Configures a list page for the Record module with search and tabs turned off. It declares the
 * three tab filters, the per-row fields with their value formats, the outer total count and
 * RecordDetail as the page to open.
 */
package km.hongsite.com.member;

public class Record extends BasePage
{
    public Record()
    {
        //初始化标签
        TYPE_MOBAN=false;
        this.issearch=false;
        this.istabs=false;
        //显示的标签列表
        this.titles=new String[][]{{"所有","all"},{"本月","month"},{"上月","lastmonth"}};
        //类名
        this.modulename="Record";
        //定义每个字断的属性,从个字断中取值的方式
        this.fields = new String[][]{
            {"id"},{"price","price"},{"bank"},{"bankcode"},{"addtime","timestamp"}
        };
        //定义外层字段
        this.fields_nums=new String[][]{{"0","total"}};
        //定义跳转页面
        this.jumpurl="RecordDetail";
    }
    
}
