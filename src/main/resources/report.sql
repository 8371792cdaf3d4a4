-- The table that ReportDatabase.saveTestResult inserts into, one row a test result; the columns
-- stand in the order of its insert.
CREATE TABLE IF NOT EXISTS report (
  build_name VARCHAR(255),
  build_num VARCHAR(255),
  archive_count INT,
  test_name VARCHAR(255),
  description TEXT,
  status VARCHAR(16),
  log TEXT,
  browser VARCHAR(64),
  browser_version VARCHAR(64)
);
