/*
 * Pairs a term's taxname with its tid; the constructor takes the name before the id.
 */
package answers;

public class TaxonomyTerm {
    public Integer tid;
    public String taxname;

    public TaxonomyTerm(String taxname, Integer tid) {
        this.tid = tid;
        this.taxname = taxname;
    }
}
