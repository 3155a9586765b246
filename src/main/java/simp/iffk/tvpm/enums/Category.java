/*
 * Gives each festival section a numeric code and a display title. Callers can look up a constant's
 * name or its code from a title string by scanning the constants in declaration order until one
 * matches.
 */
package simp.iffk.tvpm.enums;

public enum Category {
    OF(1,"Opening Film"),
    IC(2,"International Competition"),
    ICN(3,"Indian Cinema Now"),
    MCT(4,"Malayalam Cinema Today"),
    WC(5,"World Cinema"),
    THS(6,"The Human Spirit: Films On Hope And Rebuilding"),
    PI(7,"Potpourri India"),
    CIB(8,"Celebrating Ingmar Bergman"),
    RMF(9,"Remembering the Master: Milos Forman"),
    LR(10,"Lenin Rajendran: Chronicler Of Our Times"),
    MS(11,"Midnight Screening"),
    JF(12, "Jury Films");

    private int category;
    private String name;

    Category(int category, String name) {
        this.category = category;
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the matched constant's own name through the enum's default toString. For example,
     * "World Cinema" gives "WC". Matching is exact and case-sensitive, and a title with no match,
     * or null, gives null.
     */
    public static String getAbbreviatedName(String name){
        for (Category category: Category.values()
             ) {
            if(category.getName().equals(name)){
                return category.toString();
            }
        }
        return null;
    }

    /**
     * Uses the same exact-match scan but returns the numeric code. For example, "Jury Films" gives
     * 12. A title with no match gives 0, which no declared constant uses, since the codes run from
     * 1 to 12.
     */
    public static int getCategoryCode(String name){
        for (Category category: Category.values()
             ) {
            if(category.getName().equals(name)){
                return category.getCategory();
            }
        }
        return 0;
    }
}
