@echo off
rem OASIS PostgreSQL backup: a dated pg_dump (custom format) into the backup folder,
rem then removal of backups older than the days to keep. No password prompt (-w):
rem the password comes from %APPDATA%\postgresql\pgpass.conf.
setlocal
for /f %%i in ('powershell -NoProfile -Command "Get-Date -Format yyyyMMdd_HHmmss"') do set STAMP=%%i
"$$pg_dump_exe\pg_dump.exe" -w -h $$host -p $$port -U $$user -Fc -f "$$dest_path\$$dbname_%STAMP%.backup" $$dbname
set RC=%ERRORLEVEL%
forfiles /p "$$dest_path" /m $$dbname_*.backup /d -$$keep_days /c "cmd /c del @path" >nul 2>&1
exit /b %RC%
