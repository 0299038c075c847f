-- Bodies of the sqlserver_utilities emulation package: PL/SQL versions of
-- T-SQL built-in functions that translated code calls. Each function runs
-- from FUNCTION <name> to END <name>; its header ends at the line IS.

FUNCTION ISNUMERIC(p_expr IN VARCHAR2) RETURN NUMBER
IS
  v_number NUMBER;
BEGIN
  v_number := TO_NUMBER(p_expr);
  RETURN 1;
EXCEPTION
  WHEN OTHERS THEN
    RETURN 0;
END ISNUMERIC;

FUNCTION STR_TO_DATE(p_date_str IN VARCHAR2, p_format IN VARCHAR2 DEFAULT NULL) RETURN DATE
IS
BEGIN
  IF p_format IS NOT NULL THEN
    RETURN TO_DATE(p_date_str, p_format);
  END IF;
  -- the forms T-SQL converts implicitly: ISO date, ISO date and time, US date
  IF REGEXP_LIKE(p_date_str, '^\d{4}-\d{2}-\d{2}$') THEN
    RETURN TO_DATE(p_date_str, 'YYYY-MM-DD');
  ELSIF REGEXP_LIKE(p_date_str, '^\d{4}-\d{2}-\d{2} \d{1,2}:\d{2}(:\d{2})?') THEN
    RETURN TO_DATE(SUBSTR(p_date_str, 1, 19), 'YYYY-MM-DD HH24:MI:SS');
  ELSE
    RETURN TO_DATE(p_date_str, 'MM/DD/YYYY');
  END IF;
END STR_TO_DATE;

FUNCTION DATEDIFF(p_datepart IN VARCHAR2, p_startdate IN DATE, p_enddate IN DATE) RETURN NUMBER
IS
  v_part VARCHAR2(20) := UPPER(p_datepart);
BEGIN
  IF v_part IN ('YEAR', 'YY', 'YYYY') THEN
    RETURN EXTRACT(YEAR FROM p_enddate) - EXTRACT(YEAR FROM p_startdate);
  ELSIF v_part IN ('MONTH', 'MM', 'M') THEN
    RETURN MONTHS_BETWEEN(TRUNC(p_enddate, 'MM'), TRUNC(p_startdate, 'MM'));
  ELSIF v_part IN ('DAY', 'DD', 'D') THEN
    RETURN TRUNC(p_enddate) - TRUNC(p_startdate);
  ELSIF v_part IN ('HOUR', 'HH') THEN
    RETURN ROUND((TRUNC(p_enddate, 'HH24') - TRUNC(p_startdate, 'HH24')) * 24);
  ELSIF v_part IN ('MINUTE', 'MI', 'N') THEN
    RETURN ROUND((TRUNC(p_enddate, 'MI') - TRUNC(p_startdate, 'MI')) * 1440);
  ELSE
    RETURN ROUND((p_enddate - p_startdate) * 86400);
  END IF;
END DATEDIFF;
