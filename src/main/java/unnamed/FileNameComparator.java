/*
 * Orders files by name with String.compareTo on each file's name, giving case-sensitive order by
 * character code.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator
  implements Comparator
{
  public FileNameComparator()
  {
  }

  /**
   * Only File arguments are compared; anything else throws before any name is read.
   */
  public int compare(Object o1, Object o2)
  {
    if (o1 == null) {
      throw new NullPointerException("Null files not allowed");
    }
    if (o1 instanceof File == false) {
      throw new ClassCastException("Object f1 was not a file - it was a "+o1.getClass().getName());
    }

    if (o2 == null) {
      throw new NullPointerException("Null files not allowed");
    }
    if (o2 instanceof File == false) {
      throw new NullPointerException("Object f2 was not a file - it was a "+o2.getClass().getName());
    }

    File f1 = (File) o1;
    File f2 = (File) o2;
      
    // Only the last name component is compared, so same-named files in different directories
    // compare as equal.
    return(compareNames(f1.getName(), f2.getName()));
  }
  
  public int compareNames(String name1, String name2)
  {   
    // Character-code order puts "log10" before "log9" and uppercase letters before lowercase.
    return(NetUtil.emptyIfNull(name1).compareTo(NetUtil.emptyIfNull(name2)));
  }
  
  public boolean equals(Object anotherComp)
  {
    if (anotherComp == null) {
      return(false);
    }
    if (anotherComp instanceof FileNameComparator == false) {
      return(false);
    }
    
    // All FileNameComparator objects are treated as identical.
    return(true);
  }
  
}
