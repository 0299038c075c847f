/*
 * Holds one captured column's native metadata plus a derived compliant name, with plain setters
 * that store values and getters that return them without validation. Length, precision and scale
 * are nullable Integers, so unset ones read back as null, while order and status default to 0. The
 * compliant-name accessors are package-private, so only code in this package can set or read that
 * name.
 */
package oracle.dbtools.migration.workbench.sqlserver7;

public class SQLServer7CapturerColumnInfo
{
    public final void setNativeColumnLength(Integer nativeColumnLength)
    {
        _nativeColumnLength = nativeColumnLength;
    }

    public final void setNativeColumnPrecision(Integer nativeColumnPrecision)
    {
        _nativeColumnPrecision = nativeColumnPrecision;
    }

    public final void setNativeColumnScale(Integer nativeColumnScale)
    {
        _nativeColumnScale = nativeColumnScale;
    }

    public final void setStatus(int status)
    {
        _status = status;
    }
    
    public final void setColumnOrder(int order)
    {
    	_columnOrder= order;
    }

	/**
	 * A null argument is ignored, so the previous default text is kept (initially ""); a null can
	 * never clear it.
	 */
	public final void setColumnDefaultText(String colDefaultText)
	{
		if (colDefaultText != null)
			_colDefaultText = colDefaultText;
	}

	public final void setNativeColumnName(String NativeColName)
	{
		this._nativeColName=NativeColName;
	}

	public final void setNativeColumnType(String NativeColType)
	{
		this._nativeColType=NativeColType;
	}
	
	final void setCompliantColumnName(String OraColName)
	{
		this._oracleCompliantColName=OraColName;
	}
	
    public void setColumnDescription(String columnDescription)
    {
       _colDescription = columnDescription;
     }
	
	public final Integer getNativeColumnLength()
	{
		return _nativeColumnLength;
	}

	public final Integer getNativeColumnPrecision()
	{
		return _nativeColumnPrecision;
	}

	public final Integer getNativeColumnScale()
	{
		return _nativeColumnScale;
	}

	public final int getStatus()
	{
		return _status;
	}

	public final int getColumnOrder()
	{
		return _columnOrder;
	}
	public final String getColumnDefaultText()
	{
		return _colDefaultText;
	}

	public final String getNativeColumnName()
	{
		return _nativeColName;
	}

	public final String getNativeColumnType()
	{
		return _nativeColType;
	}

	final String getCompliantColumnName()
	{
		return _oracleCompliantColName;
	}
	
	/*
	 * return the column description
	 */
	public final String getColumnDescription()
	{
   	 	return _colDescription;
	}
	
	/**
	 * These three stay null until set, so callers must check before unboxing them to int.
	 */
	private Integer _nativeColumnLength;
	private Integer _nativeColumnPrecision;
	private Integer _nativeColumnScale;
	private int _columnOrder;
	private int _status;
	/**
	 * Starts as "" so getColumnDefaultText never returns null, since the setter skips null.
	 */
	private String _colDefaultText = "";
	private String _nativeColName;
	private String _nativeColType;
	private String _oracleCompliantColName; 
	/**
	 * Starts as "", but setColumnDescription stores null as given, so the getter can still return
	 * null.
	 */
	private String _colDescription = "";
}
